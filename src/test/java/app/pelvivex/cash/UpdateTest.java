/*
 * Checks the update prompt at launch. When the backend offers a version other than the installed
 * one, a tips screen shows both versions and the note. Cancel goes on to the login page. Update
 * downloads the file, checks its MD5 and starts the installer with a file-provider URI. A failed
 * download or a wrong MD5 shows an error and starts no installer.
 */
package app.pelvivex.cash;

import android.content.Intent;
import android.widget.TextView;

import app.pelvivex.AppTest;
import app.pelvivex.dialog.DownTipsActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdateTest extends AppTest {
    private static final String PAGE = "https://login.cashier.example?type=ZKSY&ver=";

    /** the master cashier, offered version 2 of the app */
    private static JSONObject offer() {
        asDevice("AA:00:00:00:00:01");
        // The offer lives under redirects, CS001, ZY_APK. Setting Ver to "2" makes it differ from
        // the installed 1.
        JSONObject apk = Host.backend.state.getJSONObject("redirects").getJSONObject("CS001").getJSONObject("ZY_APK");
        apk.put("Ver", "2");
        return apk;
    }

    private static String text(int id) {
        return ((TextView) Host.screens.get(0).get().findViewById(id)).getText().toString();
    }

    @Test
    public void otherVersionShowsTipsAndCancelGoesOn() throws Exception {
        asDevice("AA:00:00:00:00:01");
        Host.launch();
        await("page", () -> lastUrl().startsWith(PAGE));
        // With the same version, no screen is shown before the page.
        assertTrue(Host.screens.isEmpty());

        newProcess();
        offer();
        Host.launch();
        await("tips", () -> DownTipsActivity.showIng);
        assertEquals("当前版本：1 最新版本：2 修复打印问题",
                text(R.id.downTipsCurVer) + " " + text(R.id.downTipsNewVer) + " " + text(R.id.downTipsNote));
        Host.click("取消");
        // Cancel goes on to login, seen as a single system-parameter request.
        await("page", () -> requests("/system/syspara/list") == 1);
        assertTrue(Host.screens.isEmpty());
    }

    @Test
    public void updateDownloadsChecksAndInstalls() throws Exception {
        offer();
        Host.launch();
        await("tips", () -> DownTipsActivity.showIng);
        Host.click("更新");
        await("installer", () -> !Host.started.isEmpty());
        Intent i = Host.started.get(0);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("content://app.pelvivex.cash.fileprovider/download/update.apk", i.getData().toString());
        // No page is loaded once the installer has been started.
        assertEquals("", lastUrl());
    }

    @Test
    public void failedDownloadOrWrongMd5Alerts() throws Exception {
        offer().put("Url", "http://127.0.0.1:18080/files/none.apk");
        Host.launch();
        await("tips", () -> DownTipsActivity.showIng);
        Host.click("更新");
        await("error and page", () -> Host.dialogText().equals("下载失败:java.lang.Exception: HTTP 404") && requests("/system/syspara/list") == 1);
        Host.click("确定");
        Host.step(100);

        newProcess();
        // Sets an MD5 that differs from the served file's, so the check after download fails.
        offer().put("MD5", "00000000000000000000000000000000");
        Host.launch();
        await("tips", () -> DownTipsActivity.showIng);
        Host.click("更新");
        await("mismatch", () -> Host.dialogText().startsWith("下载失败:下载文件的md5值<c069c5aaf917e77a163f39750871fb5c"));
        assertTrue(Host.started.isEmpty());
    }
}
