// The cloud speech service of this package name can't be had here, so the platform TextToSpeech speaks.
package app.pelvivex.alispeech;

import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.x;

public class TTS {
    private TextToSpeech textToSpeech;
    private boolean initOk = false;
    private ArrayList<String> waitTexts = new ArrayList<>();

    public TTS() {
        textToSpeech = new TextToSpeech(x.app(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                System.out.println("---TTS onInit:" + status);
                if (status != TextToSpeech.SUCCESS) return;
                initOk = true;
                textToSpeech.setLanguage(Locale.CHINA);
                for (String text : waitTexts) {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                }
                waitTexts.clear();
            }
        });
    }

    public void speak(String text) {
        System.out.println("---TTS speak:" + text);
        //引擎未就绪时speak返回ERROR，先排队，初始化成功后再读
        int result = textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        if (result != TextToSpeech.SUCCESS && !initOk) {
            waitTexts.add(text);
        }
    }

    public void clear() {
        textToSpeech.stop();
        textToSpeech.shutdown();
        waitTexts.clear();
    }
}
