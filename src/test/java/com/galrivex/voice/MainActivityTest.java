/*
 * Robolectric tests that drive MainActivity through the same line commands as UnityConsole and
 * check the messages it sends to Unity. Each test first scripts the phone (microphone words,
 * battery, volume, network, storage) with UnityConsole.line. It then calls the plug-in and reads
 * what arrived through sent(). Recognition, scoring and voiceprint results come from the stubbed
 * iFlytek classes, which read microphone bytes as the UTF-8 text of the words said, so the
 * expected words and scores can be traced through their code. start() and stop() bracket every
 * test, so no test sees another's context or messages.
 */
package com.galrivex.voice;

import static com.galrivex.voice.UnityConsole.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.speech.util.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity main = MainActivity.GetInstance();
    private Activity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so it serves as a live
        // Context for system services and broadcasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "Agent" is the receiver name that prefixes every expected message, as in
        // "Agent.BatteryChange(90)".
        main.SetContext(activity, "Agent");
        // Discards whatever SetContext sent, so each test sees only the messages its own steps
        // cause.
        sent();
    }

    @After
    public void stop() {
        main.SetContext(null, "Agent");
    }

    /** The messages that reached Unity since the last call, one a line. */
    private String sent() {
        // Runs the work posted to the main looper first; messages sent from that work would
        // otherwise not be in the list yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Joining and clearing under the list's own lock means a message added in between is not
        // cleared unread.
        synchronized (UnityPlayer.messages) {
            String sent = String.join("\n", UnityPlayer.messages);
            UnityPlayer.messages.clear();
            return sent;
        }
    }

    @Test
    public void startSaysWhenThereIsNoNetwork() throws Exception {
        // With a network up, SetContext must send nothing; with no active network, the same call
        // must report NetworkUnavailable.
        line(activity, "network on");
        main.SetContext(activity, "Agent");
        assertEquals("", sent());
        line(activity, "network off");
        main.SetContext(activity, "Agent");
        assertEquals("Agent.NetworkUnavailable()", sent());
    }

    @Test
    public void batteryAndVolume() throws Exception {
        // Level 45 of scale 50: line() sets the capacity property to 100*45/50 = 90 and broadcasts
        // the raw pair, and both the message and GetBattery must show 90.
        line(activity, "battery 45 50");
        assertEquals("Agent.BatteryChange(90)", sent());
        assertEquals("90", main.GetBattery());
        // SetVolume(60) must read back as "60", while a stream index of 3 set outside the plug-in
        // must be reported as 20, not as 3.
        main.SetVolume(60);
        assertEquals("60", main.GetVolume());
        line(activity, "volume 3");
        assertEquals("Agent.VolumeChange(20)", sent());
    }

    @Test
    public void deviceFactsAndShutDown() throws Exception {
        // IsSDCardExist must follow the external storage state: removed gives false, mounted gives
        // true.
        line(activity, "storage off");
        assertFalse(MainActivity.IsSDCardExist());
        line(activity, "storage on");
        assertTrue(MainActivity.IsSDCardExist());
        main.ShutDown();
        // getBooleanExtra defaults to true here, so a missing KEY_CONFIRM extra fails the test
        // just as a true one would.
        Intent shutdown = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());
        assertFalse(shutdown.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
    }

    @Test
    public void recognizesAMenuWordAndKeepsTheRecording() throws Exception {
        // The first microphone read carries "pizza" and later reads are zero bytes, hence the
        // expected volume 1 and then 0.
        line(activity, "mic pizza");
        main.StartRecognize();
        main.StopRecognize();
        String sent = sent();
        assertTrue(sent.startsWith("Agent.RecognizeVolumeChanged(1)\nAgent.RecognizeVolumeChanged(0)"));
        assertTrue(sent.endsWith("\nAgent.RecognizeResult(pizza)"));
        // The file at GetAudioFilePath must hold the microphone bytes; with the zero padding
        // removed it reads "pizza".
        String recorded = new String(Files.readAllBytes(Paths.get(MainActivity.GetAudioFilePath())), StandardCharsets.UTF_8);
        assertEquals("pizza", recorded.replace("\0", ""));
    }

    @Test
    public void recognitionTakesTheFirstGrammarWordHeardOrNone() throws Exception {
        // The stubbed recognizer answers with the first grammar alternative found among the words
        // heard, so "steak" beating the earlier-spoken "pizza" depends on the grammar's order, not
        // the speaking order.
        line(activity, "mic i would like the pizza or steak please");
        main.StartRecognize();
        assertTrue(sent().endsWith("\nAgent.RecognizeResult(steak)"));
        // No grammar word is heard: the stub reports NO_MATCH as an error, and no RecognizeResult
        // may reach Unity.
        line(activity, "mic hello there");
        main.StartRecognize();
        assertFalse(sent().contains("RecognizeResult"));
        // Only the first candidate of each entry counts (pizza, not beef), and an empty "ws" gives
        // "".
        assertEquals("pizza juice", JsonParser.getGrammarResult("{\"ws\":[{\"cw\":[{\"w\":\"pizza\"},{\"w\":\"beef\"}]},"
                + "{\"cw\":[{\"w\":\"juice\"}]}]}"));
        assertEquals("", JsonParser.getGrammarResult("{\"ws\":[]}"));
    }

    @Test
    public void scoresWhatIsSaid() throws Exception {
        // "how you" against "how are you": how and you score 5 and are scores 0, so the mean 10/3
        // prints as 3.3.
        line(activity, "mic how you");
        main.StartEvaluator("how are you");
        String sent = sent();
        assertTrue(sent.startsWith("Agent.EvaluatorVolumeChanged(0)\nAgent.EvaluatorVolumeChanged(0)"));
        assertTrue(sent.endsWith("\nAgent.EvaluatorResult(<xml_result><read_sentence content=\"how are you\" "
                + "total_score=\"3.3\"><word content=\"how\" total_score=\"5\"/><word content=\"are\" total_score=\"0\"/>"
                + "<word content=\"you\" total_score=\"5\"/></read_sentence></xml_result>)"));
        // Silence makes the stubbed evaluator report NO_SPEECH, so no EvaluatorResult may be sent.
        line(activity, "mic");
        main.StartEvaluator("how are you");
        assertFalse(sent().contains("EvaluatorResult"));
    }

    @Test
    public void scoresGivenAudioWholeThenTheMicrophoneAgain() throws Exception {
        // The three leading zero bytes are silence, which the stub strips; split into 4-byte
        // pieces the text still reads "how are you", so every word scores 5 and the total is 5.0.
        byte[] audio = "\0\0\0how are you".getBytes(StandardCharsets.UTF_8);
        ArrayList<byte[]> buffers = main.SplitBuffer(audio, audio.length, 4);
        // whole() waits for the thread that WriteAudio starts, so the result is already in the
        // list when sent() reads it.
        UnityConsole.whole(() -> main.WriteAudio(activity, "how are you", buffers));
        assertTrue(sent().contains("Agent.EvaluatorResult(<xml_result><read_sentence content=\"how are you\" "
                + "total_score=\"5.0\">"));
        // The next microphone session must score normally, so WriteAudio must not leave the
        // evaluator open or still reading written audio.
        line(activity, "mic how are you");
        main.StartEvaluator("how are you");
        assertTrue(sent().contains("total_score=\"5.0\""));
    }

    @Test
    public void cancelDropsWrittenAudio() throws Exception {
        byte[] audio = "how are you".getBytes(StandardCharsets.UTF_8);
        UnityConsole.whole(() -> {
            // Pieces of one byte hold no 16-bit sample, so each write reports volume 0, the
            // message that the loop below waits for.
            main.WriteAudio(activity, "how are you", main.SplitBuffer(audio, audio.length, 1));
            // Waits up to 200 × 10 ms = 2 s for the first write, so CancelEvaluator lands while
            // audio is still being written.
            for (int i = 0; i < 200 && !UnityPlayer.messages.contains("Agent.EvaluatorVolumeChanged(0)"); i++) {
                LockSupport.parkNanos(10_000_000);
            }
            main.CancelEvaluator();
        });
        // After the cancel, no EvaluatorResult may arrive.
        assertFalse(sent().contains("EvaluatorResult"));
    }

    @Test
    public void splitBufferKeepsTheRemainderAndRefusesBadSizes() {
        // Five of the six bytes in pieces of two give [1,2], [3,4] and [5]: the last piece keeps
        // the odd byte and the sixth byte is left out.
        List<byte[]> pieces = main.SplitBuffer(new byte[] {1, 2, 3, 4, 5, 6}, 5, 2);
        assertEquals(3, pieces.size());
        assertEquals(5, pieces.get(2)[0]);
        assertEquals(1, pieces.get(2).length);
        // A size of 0, a length of 0, a null array and a length past the array's end must each
        // give an empty list.
        assertTrue(main.SplitBuffer(new byte[4], 4, 0).isEmpty());
        assertTrue(main.SplitBuffer(new byte[4], 0, 2).isEmpty());
        assertTrue(main.SplitBuffer(null, 4, 2).isEmpty());
        assertTrue(main.SplitBuffer(new byte[4], 5, 2).isEmpty());
    }

    @Test
    public void enrolsAVoiceprintThenChecksIt() throws Exception {
        line(activity, "mic open sesame");
        // Each StartRegister hears the password once; the stub counts good repetitions up to five,
        // and the fifth also brings RegisterSuccess with a voiceprint id.
        for (int i = 1; i <= 4; i++) {
            main.StartRegister("alice", "open sesame");
            assertEquals("Agent.Registering(" + i + ":5)", sent());
        }
        main.StartRegister("alice", "open sesame");
        assertTrue(sent().matches("Agent.Registering\\(5:5\\)\nAgent.RegisterSuccess\\(.+\\)"));
        // The enrolled user passes with an empty message; bob has no finished model, extra words
        // differ from the password and silence is too short, and each must give its own failure
        // text.
        main.StartVerify("alice", "open sesame");
        assertEquals("Agent.VerifySuccess()", sent());
        main.StartVerify("bob", "open sesame");
        assertEquals("Agent.VerifySuccess(验证不通过)", sent());
        line(activity, "mic open sesame please");
        main.StartVerify("alice", "open sesame");
        assertEquals("Agent.VerifySuccess(验证不通过，您所读的文本不一致)", sent());
        line(activity, "mic");
        main.StartVerify("alice", "open sesame");
        assertEquals("Agent.VerifySuccess(录音太短)", sent());
    }

    @Test
    public void onlyThePasswordCountsAndANewPasswordStartsAgain() throws Exception {
        // Four calls give three messages: the utterance that differs from the password sends
        // nothing, and each change of password restarts the count at 1.
        line(activity, "mic open sesame");
        main.StartRegister("carol", "open sesame");
        line(activity, "mic close sesame");
        main.StartRegister("carol", "open sesame");
        main.StartRegister("carol", "close sesame");
        line(activity, "mic open sesame");
        main.StartRegister("carol", "open sesame");
        assertEquals("Agent.Registering(1:5)\nAgent.Registering(1:5)\nAgent.Registering(1:5)", sent());
    }
}
