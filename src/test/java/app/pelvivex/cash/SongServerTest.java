package app.pelvivex.cash;

import app.pelvivex.AppTest;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SongServerTest extends AppTest {
    /**
     * This is the live list in the backend state. Confirming a command removes its entry, so an
     * empty list means the command was confirmed.
     */
    private static JSONArray need;

    private static void master(String pending) {
        asDevice("AA:00:00:00:00:01");
        need = Host.backend.need("/front/room/openFlag/list");
        if (pending != null) need.add(JSON.parseObject(pending));
        Host.launch();
    }

    private static boolean room(String ip, String state) {
        return state.equals(Host.song.rooms.get(ip));
    }

    @After
    public void songBack() {
        Host.song.newErp = false;
        Host.song.appkey = PubVariable.appkey;
        Host.song.rooms.clear();
        Host.song.calls.clear();
        Host.song.caption = "";
    }

    @Test
    public void pendingAndPushedRoomCommandsOpenAndCloseAndAreConfirmed() throws Exception {
        master("{\"R_IP\":\"10.0.0.8\",\"Flag\":\"1\"}");
        await("opened and confirmed", () -> room("10.0.0.8", "open") && need.isEmpty());
        // The entry goes into need before the push, so there is something for the confirm to
        // remove.
        need.add(JSON.parseObject("{\"R_IP\":\"10.0.0.8\",\"Flag\":\"0\"}"));
        push("/control/CS001", "{\"R_IP\":\"10.0.0.8\",\"Flag\":\"0\"}", () -> room("10.0.0.8", "closed") && need.isEmpty());
    }

    @Test
    public void wrongSignIsRefusedAndNothingConfirmed() throws Exception {
        Host.song.appkey = "other";
        master("{\"R_IP\":\"10.0.0.9\",\"Flag\":\"1\"}");
        await("refused", () -> Host.song.calls.contains("/room/open 401"));
        Host.song.appkey = PubVariable.appkey;
        push("/control/CS001", "{\"R_IP\":\"10.0.0.7\",\"Flag\":\"1\"}", () -> requests("/front/room/openFlag/confirm") > 0);
        assertEquals(1, need.size());
        assertTrue(Host.song.rooms.get("10.0.0.9") == null && room("10.0.0.7", "open"));
    }

    @Test
    public void newErpFoundStoreIdStoredAndCaptionsSent() throws Exception {
        Host.song.newErp = true;
        master(null);
        await("new ERP, store id", () -> PubVariable.bNewErp && "KTV1001".equals(Host.backend.state.getString("KTVID")));
        assertEquals("HASH1001", Host.backend.state.getString("DogID"));
        Host.page().sendRoomCaption("{\"Text\":\"c1\"}");
        await("page caption", () -> Host.song.caption.contains("c1"));
        push("/msg/CS001", "{\"Flag\":\"13\",\"Text\":\"c2\"}", () -> Host.song.caption.contains("c2"));
    }

    @Test
    public void oldPathRefusedSwitchesToErpPaths() throws Exception {
        master(null);
        // A 404 on the new ERP path means the old ERP. After newErp is set, the old room path
        // answers 500 and the room is still opened.
        await("old ERP", () -> Host.song.calls.contains("/erp/newerp 404"));
        Host.song.newErp = true;
        push("/control/CS001", "{\"R_IP\":\"10.0.0.6\",\"Flag\":\"1\"}", () -> room("10.0.0.6", "open"));
        assertTrue(Host.song.calls.contains("/room/open 500"));
    }
}
