/*
 * Bridges a Unity player to Android device services and to a cloud speech SDK: battery and volume
 * reporting, volume control, a shutdown request, grammar-based speech recognition, pronunciation
 * evaluation and voiceprint register/verify. Unity obtains the shared instance through GetInstance
 * and must call SetContext first, because SetContext stores the activity and message target,
 * creates the system managers and the three speech engines, and registers the broadcast receiver.
 * After that, Start/Stop calls drive each engine. Results come back on SDK listener callbacks and
 * are forwarded through SendMessage as named Unity messages with a string payload. The recognizer
 * listener and the evaluator listener also send live microphone volume messages while listening.
 */
package com.galrivex.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.iflytek.speech.util.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Used as a plain singleton rather than an Android activity; every engine, manager and listener
 * below is an instance field, so all callers share one set through GetInstance.
 */
public class MainActivity {
    /**
     * Activity passed in by SetContext; it supplies contexts for system services, receiver
     * registration, engine creation and the shutdown intent, and stays null until SetContext runs.
     */
    private Activity unityActivity = null;
    /**
     * Name of the Unity object that receives every SendMessage call; set together with
     * unityActivity in SetContext.
     */
    private String agent;

    private static MainActivity instance = null;

    /**
     * Returns true only when external storage reports MEDIA_MOUNTED; any other state, such as
     * removed or read-only, gives false.
     */
    public static boolean IsSDCardExist() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    /**
     * Gives false both when the connectivity service is unavailable and when there is no active
     * network, so a false result does not tell the caller which case occurred.
     */
    public static boolean isNetworkAvailable(Context context) {

        // Goes through the application context, so the lookup does not depend on the lifetime of
        // the passed-in activity.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }

        NetworkInfo networkinfo = manager.getActiveNetworkInfo();

        if (networkinfo != null && networkinfo.isAvailable()) {
            return true;
        }

        return false;
    }

    /**
     * Single recording path shared by StartRecognize, which deletes it, and by the recognizer's
     * ASR_AUDIO_PATH parameter, which writes to it; both must agree for the old file to be
     * cleared.
     */
    public static String GetAudioFilePath() {
        return "sdcard/record.wav";
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MainActivity GetInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Receiver registered on the application context; it is kept so a later SetContext can
     * unregister it before registering a new one.
     */
    private BroadcastReceiver mIntentReceiver = null;

    /**
     * Can be called again to rebind. Passing a null activity only tears down the old receiver and
     * updates agent; it creates no new receiver, managers or engines.
     */
    public void SetContext(Activity activity, String msgAgent) {
        // This must run before unityActivity is overwritten, because the unregister goes through
        // the old activity's application context, the same one used to register the receiver.
        if (mIntentReceiver != null) {
            unityActivity.getApplicationContext().unregisterReceiver(mIntentReceiver);
            mIntentReceiver = null;
        }
        unityActivity = activity;
        agent = msgAgent;
        if (unityActivity != null) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

            // Both managers are cached in fields; GetVolume, SetVolume, GetBattery and the
            // receiver all rely on them, so those methods need SetContext to have run with a
            // non-null activity.
            mAudioManager = (AudioManager) unityActivity.getSystemService(Context.AUDIO_SERVICE);
            batteryManager = (BatteryManager) unityActivity.getSystemService(Context.BATTERY_SERVICE);
            // 电量和音量变化监听器
            mIntentReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        int level = intent.getIntExtra("level", -1);// 当前电量
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);// 总电量
                        // Converts the raw level to a percentage; for example, level 45 with scale
                        // 100 gives 45, and level 3 with scale 5 gives 60.
                        int v = (int) (100f * level / scale);
                        SendMessage("BatteryChange", Integer.toString(v));
                    }
                    if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                        int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Same percentage scheme for the music stream, truncated toward zero; for
                        // example, volume 7 of 15 gives 46.67, which becomes 46.
                        int vol = (int)(100f * currVolume / maxVolume);
                        SendMessage("VolumeChange", Integer.toString(vol));
                    }
                }
            };
            // Battery-changed is a sticky broadcast, so registering normally delivers a
            // BatteryChange message to Unity straight away, before any real change.
            unityActivity.getApplicationContext().registerReceiver(mIntentReceiver, mIntentFilter);

            // 没有网络就发送NetworkUnavailable
            if(!isNetworkAvailable(unityActivity)){
                // Sent once, only at bind time; a network lost later is not reported by this
                // class.
                SendMessage("NetworkUnavailable", "");
            }

            // The speech utility has to exist before the engines are created on the next lines,
            // since they rely on it. Each create call reports its outcome asynchronously to its
            // InitListener.
            SpeechUtility.createUtility(unityActivity, "appid=YOUR_APP_ID");
            speechRecognizer = SpeechRecognizer.createRecognizer(unityActivity, recognizerInitListener);
            speechEvaluator  = SpeechEvaluator.createEvaluator(unityActivity, evaluatorInitListener);
            speechVerifier   = SpeakerVerifier.createVerifier(unityActivity, verifierInitListener);
            // Applies the evaluator's base configuration once at bind time. WriteAudio applies it
            // again before each streamed session.
            EvaluatorSetParameter();
        }
    }

    public String GetDeviceSN() {
        return Build.SERIAL;
    }

    /**
     * Reports the music stream volume as a truncated percentage of its maximum, using the same
     * formula as the volume broadcast handler.
     */
    public String GetVolume() {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int vol = (int)(100f * volume / maxVolume);
        return Integer.toString(vol);
    }
    /**
     * Reads the capacity property directly from BatteryManager, so the value does not depend on
     * any battery broadcast having arrived.
     */
    public String GetBattery() {
        return Integer.toString(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }
    /**
     * Starts an activity for the shutdown action with confirmation turned off. The new-task flag
     * lets the intent start outside the caller's current task.
     */
    public void ShutDown() {
        Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        unityActivity.startActivity(intent);
    }
    /**
     * Takes a percentage and maps it onto the stream's own step range, for example 50 percent on a
     * 15-step stream.
     */
    public void SetVolume(int volume) {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 50 * 15 / 100f gives 7.5, and the cast below truncates it to step 7. Any value under one
        // step, such as 5 percent of 15 steps, becomes 0.
        float vol = volume * maxVolume / 100f;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) vol, AudioManager.FLAG_PLAY_SOUND);
    }

//////////////////////////////////////////
// 录音识别
//////////////////////////////////////////
    private static final String RecognizerTag = "SpeechRecognizer";
    private static final String EvaluatorTag = "SpeechEvaluator";
    private static final String VerifierTag = "SpeechVerifier";
    private static final String Format = "wav";

    private SpeechRecognizer speechRecognizer;
    AudioManager mAudioManager;
    BatteryManager batteryManager;
    private String[] appIds = new String[] {};
    /**
     * ABNF grammar for the cloud recognizer: one root rule whose alternatives are single food and
     * drink words, so a result is one of these words.
     */
    private String mCloudGrammar = "#ABNF 1.0 utf-8;language en-US;mode voice;root $main;$main =cream|mushroom|soup|italian|vegetable|fruit|salad|prawns|steak|burger|pizza|beef|chicken|fish|pork|lemon|juice|latte|pudding|cake|ice";
    /**
     * Only the success branch of mGrammarListener assigns this field, so it holds the id from the
     * last successful build and stays null until one succeeds.
     */
    private String grammarId;

    /**
     * Called by StartRecognize before every listening session, so the grammar is rebuilt and every
     * parameter is set again each time.
     */
    void RecognizerSetParameter() {
        // 设置参数
        speechRecognizer.setParameter(SpeechConstant.DOMAIN, "asr");
        speechRecognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        speechRecognizer.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        // The return code only covers starting the build; the grammar id itself comes later
        // through mGrammarListener.onBuildFinish.
        int ret = speechRecognizer.buildGrammar("abnf", mCloudGrammar, mGrammarListener);
        if (ret != ErrorCode.SUCCESS) {
            Log.d(RecognizerTag, "语法构建失败,错误码："+ ret);
        } else {
            Log.d(RecognizerTag, "语法构建成功");
        }
        // Passes whatever id grammarId holds at this moment, from an earlier successful build or
        // null.
        speechRecognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, grammarId);
        speechRecognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        speechRecognizer.setParameter(SpeechConstant.AUDIO_FORMAT, Format);
        speechRecognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "0");
        speechRecognizer.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
        // Recordings go to the shared path, which StartRecognize clears before each session.
        speechRecognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, GetAudioFilePath());
    }

    /**
     * Callback for buildGrammar: on success it stores the returned id for later recognizer
     * sessions; on failure it only logs and leaves the previous id in place.
     */
    GrammarListener mGrammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarID, SpeechError error) {
            if (error == null) {
                grammarId = grammarID;
            } else {
                Log.d(RecognizerTag, "语法构建失败,错误码：" + error);
            }
        }
    };

    /**
     * Resets the base evaluation settings. Audio source is not among them, so StartEvaluator and
     * WriteAudio each set it themselves after this runs.
     */
    void EvaluatorSetParameter() {
        // 设置评测语言
        speechEvaluator.setParameter(SpeechConstant.LANGUAGE, "en_us");
        // 设置字符编码格式
        speechEvaluator.setParameter(SpeechConstant.TEXT_ENCODING, "gb2312");
        speechEvaluator.setParameter("audio_format", "wav");
        // 设置需要评测的类型
        speechEvaluator.setParameter("category", "read_sentence");
        // 设置语音前端点:静音超时时间
        speechEvaluator.setParameter("vad_bos", "2000");
        // 设置语音后端点:后端点静音检测时间
        speechEvaluator.setParameter("vad_eos", "1800");
        // 设置评测超时时间
        speechEvaluator.setParameter("speech_timeout", "-1");
        // 英文评测：设置音素级别
        speechEvaluator.setParameter(SpeechConstant.PLEV, "0");

        // Requests the complete result level, which is the string EvaluatorResult messages forward
        // to Unity.
        speechEvaluator.setParameter(SpeechConstant.RESULT_LEVEL, "complete");
        // 设置评测音频保存路径
        speechEvaluator.setParameter(SpeechConstant.ISE_AUDIO_PATH, Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/ise.wav");
    }

    /**
     * Calls a method named func on the Unity object named by agent, passing info as its string
     * argument. Every callback in this class reports to Unity through here.
     */
    public void SendMessage(String func, String info) {
        UnityPlayer.UnitySendMessage(agent, func, info);
    }

    /**
     * Logs the recognizer's asynchronous init code; a failure is only logged, and nothing blocks
     * later recognizer calls.
     */
    private InitListener recognizerInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(RecognizerTag, "Init() Code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.d(RecognizerTag, "Init Error："+code);
            }
        }
    };

    /**
     * Removes the previous recording first so the file at the shared path belongs only to this
     * session.
     */
    public void StartRecognize() {
        File file = new File(GetAudioFilePath());
        // A directory or a missing path is left alone; only an existing regular file is deleted.
        if(file.isFile() && file.exists()){
            file.delete();
        }

        RecognizerSetParameter();
        // Partial results and volume levels then arrive on recognizerListener until the session
        // ends or StopRecognize is called.
        int ret = speechRecognizer.startListening(recognizerListener);
        Log.d(RecognizerTag, "StartRecognize-------------------");
        if (ret != ErrorCode.SUCCESS) {
            // 21001: 组件未安装
            if (ret == 21001) {
                Log.d(RecognizerTag, "Component not installed!");
            } else {
                Log.d(RecognizerTag, "StartRecognize："+ret);
            }
        }
    }

    /**
     * Ends audio capture; any remaining results still arrive afterwards on recognizerListener.
     */
    public void StopRecognize() {
        Log.d(RecognizerTag, "StopRecognize--------------------");
        speechRecognizer.stopListening();
    }

    /**
     * Collects the partial grammar results of one recognition session; onResult clears it after
     * the last result.
     */
    private StringBuilder recognizerBuilder = new StringBuilder();
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Forwards the live input volume level to Unity on every callback.
            SendMessage("RecognizeVolumeChanged", Integer.toString(volume));
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLastResult) {
            // A null result is only logged; it neither adds to the buffer nor ends the session.
            if(null != result){
                if (SpeechConstant.TYPE_CLOUD.equalsIgnoreCase(SpeechConstant.TYPE_CLOUD)) {
                    recognizerBuilder.append(JsonParser.getGrammarResult(result.getResultString()));
                    Log.d(RecognizerTag, "Recognizing--------------------");
                } else {
                    recognizerBuilder.append(JsonParser.getGrammarResult(result.getResultString()));
                    Log.d(RecognizerTag, "Recognizing--------------------");
                }
                // Only the last result sends the joined text, so Unity gets one RecognizeResult
                // per session.
                if(isLastResult) {
                    Log.d(RecognizerTag, "Result : "+recognizerBuilder.toString());
                    SendMessage("RecognizeResult", recognizerBuilder.toString());
                    // Clearing here keeps the next session from starting with the previous
                    // session's words.
                    recognizerBuilder.delete(0, recognizerBuilder.length());
                }
            }else{
                Log.d(RecognizerTag, "Recognizer Result : null");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }


        @Override
        public void onError(SpeechError error) {
            Log.d(RecognizerTag, "Recognize Error："+error);
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(RecognizerTag, "OnEndOfSpeech");
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(RecognizerTag, "OnBeginOfSpeech");
        }
    };


//////////////////////////////////////////
// 异步语音评测
//////////////////////////////////////////

    private SpeechEvaluator speechEvaluator;

    /**
     * Logs the evaluator's asynchronous init code; failures are logged only.
     */
    private InitListener evaluatorInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(EvaluatorTag, "Init() Code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.d(EvaluatorTag, "Init Error："+code);
            }
        }
    };

    /**
     * Evaluates the given reference text using the evaluator's audio source "1"; it does not
     * re-run EvaluatorSetParameter first, so settings left by an earlier WriteAudio session stay
     * in effect.
     */
    public void StartEvaluator(String text) {
        speechEvaluator.setParameter(SpeechConstant.AUDIO_SOURCE, "1");
        speechEvaluator.startEvaluating(text, null, evaluatorListener);
    }

    /**
     * Checks isEvaluating first so calling it when idle does nothing; the evaluator listener's
     * final result also calls it.
     */
    public void StopEvaluator() {
        if (speechEvaluator.isEvaluating()) {
            Log.d(EvaluatorTag, "Stop Evaluating");
            speechEvaluator.stopEvaluating();
        }
    }

    public void CancelEvaluator() {
        speechEvaluator.cancel();
    }

    /**
     * One listener serves both live evaluation from StartEvaluator and streamed evaluation from
     * WriteAudio.
     */
    private EvaluatorListener evaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d(EvaluatorTag, "Result : "+result.getResultString());
            // On the last result the session is stopped before the result is forwarded to Unity.
            if (isLast) {
                StopEvaluator();
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                // An empty result string sends nothing, so Unity receives no EvaluatorResult in
                // that case.
                if (!TextUtils.isEmpty(builder)) {
                    Log.d(EvaluatorTag, "Last Result : "+ builder.toString());
                    SendMessage("EvaluatorResult", builder.toString());
                    Log.d(EvaluatorTag, "SendMessage:EvaluatorResult");
                }
            }
        }

        @Override
        public void onError(SpeechError error) {
            if( error != null ) {
                Log.d(EvaluatorTag, "Error : "+ error.getErrorCode() + "," + error.getErrorDescription());
            } else {
                Log.d(EvaluatorTag, "Evaluator over");
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(EvaluatorTag, "Evaluator Begin");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(EvaluatorTag, "Evaluator Stoped");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            SendMessage("EvaluatorVolumeChanged", Integer.toString(volume));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(EvaluatorTag, "OnEvent:"+eventType);
        }
    };

    /**
     * Loads a whole file into memory. It returns null when the file cannot be opened, and the
     * stream is always closed in finally.
     */
    private byte[] ReadFile(String filepath)
    {
        byte[] buffer = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filepath);
            // Sizes the buffer from available(), which for a local file is the bytes left to read.
            buffer = new byte[in.available()];
            Log.d(EvaluatorTag, "File Size:"+in.available());
            // A single read call; the returned count is not checked, so any bytes it does not fill
            // stay zero.
            in.read(buffer);
        } catch (Exception e) {
            Log.d(EvaluatorTag, "Read File Exception: " + e.toString());
        }finally{
            try {
                if(in != null)
                {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null if opening failed, otherwise the buffer as filled by the single read.
        return buffer;
    }

    /**
     * Cuts the first length bytes of buffer into chunks of at most spsize bytes, keeping their
     * order, to feed WriteAudio.
     */
    public ArrayList<byte[]> SplitBuffer(byte[] buffer, int length, int spsize)
    {
        ArrayList<byte[]> array = new ArrayList<byte[]>();
        // Returns an empty list instead of throwing for a non-positive size or length, a null
        // buffer, or a buffer shorter than length.
        if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length)
            return array;
        int i = 0;
        // For example, length 10 with spsize 4 gives chunks of 4, 4 and 2. When spsize equals the
        // remaining count, the else branch takes it as the final chunk.
        while (i < length)
        {
            int size = length - i;
            if (spsize < size)
            {
                byte[] sdata = new byte[spsize];
                System.arraycopy(buffer, i, sdata, 0, spsize);
                array.add(sdata);
                i += spsize;
            }
            else
            {
                byte[] sdata = new byte[size];
                System.arraycopy(buffer, i, sdata, 0, size);
                array.add(sdata);
                i += size;
            }
        }
        return array;
    }
    /**
     * Streams prepared audio chunks into the evaluator on a background thread, so the caller
     * returns at once and the results come through evaluatorListener; the context argument is not
     * used.
     */
    public void WriteAudio(final Context context, final String text, final ArrayList<byte[]> buffers)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Restores the base settings first, because earlier sessions may have changed the
                // audio source or other parameters.
                EvaluatorSetParameter();
                // With source "-1", the code below supplies the audio itself through writeAudio
                // calls.
                speechEvaluator.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
                int code = speechEvaluator.startEvaluating(text, null, evaluatorListener);
                try {
                    // Waits 100 ms after starting, before the first write.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (code != ErrorCode.SUCCESS) {
                    Log.d(EvaluatorTag, "Evaluator Error Code: " + code);
                } else {
                    // Writes run in list order, so chunks must be given in playback order.
                    for (int i = 0; i < buffers.size(); i++) {
                        try {
                            boolean success = speechEvaluator.writeAudio(buffers.get(i), 0, buffers.get(i).length);
                            // A failed write ends the thread at once, so the remaining chunks and
                            // the stopEvaluating call below are skipped.
                            if(!success)
                                return;
                            Log.d(EvaluatorTag, "Write Audio Length:"+buffers.get(i).length+" Success?"+success);
                            // Spaces the writes 40 ms apart. If interrupted, it logs and moves on
                            // to the next chunk.
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            Log.d(EvaluatorTag, "Write Audio Exception: " + e.toString());
                        }
                    }
                    // Marks the end of the streamed audio so the evaluator can produce its final
                    // result.
                    speechEvaluator.stopEvaluating();
                }
            }
        }).start();
    }

//////////////////////////////////////////
// 声纹密码
//////////////////////////////////////////
    private SpeakerVerifier speechVerifier;

    private InitListener verifierInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(VerifierTag, "Init() Code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Log.d(VerifierTag, "Init Error："+code);
            }
        }
    };

    /**
     * Runs one verify session for the given auth id and password text; the outcome arrives on
     * verifierListener.
     */
    public void StartVerify(String userName, String passWord) {
        Log.d(VerifierTag, "StartVerify");
        // Clears earlier parameters first so nothing from a previous register or verify session
        // carries over.
        speechVerifier.setParameter(SpeechConstant.PARAMS, null);
        speechVerifier.setParameter(SpeechConstant.ISV_AUDIO_PATH, Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/verify.pcm");
        //设置业务类型为验证
        speechVerifier.setParameter(SpeechConstant.ISV_SST, "verify");
        //设置声纹密码文本
        speechVerifier.setParameter(SpeechConstant.ISV_PWD, passWord);
        //设置auth_id
        speechVerifier.setParameter(SpeechConstant.AUTH_ID, userName);
        speechVerifier.setParameter(SpeechConstant.ISV_PWDT, "1");
        speechVerifier.startListening(verifierListener);
    }
    /**
     * Runs one registration (train) session for the given auth id and password text; progress and
     * the final result arrive on rigisterListener.
     */
    public void StartRegister(String userName, String passWord) {
        Log.d(VerifierTag, "StartRegister");
        speechVerifier.setParameter(SpeechConstant.PARAMS, null);
        speechVerifier.setParameter(SpeechConstant.ISV_AUDIO_PATH, Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/test.pcm");

//        1 验证 verify 2 注册 train
        speechVerifier.setParameter(SpeechConstant.ISV_PWD, passWord);
        speechVerifier.setParameter(SpeechConstant.AUTH_ID, userName);
        speechVerifier.setParameter(SpeechConstant.ISV_SST,"train");
        speechVerifier.setParameter(SpeechConstant.ISV_PWDT,"1");
        speechVerifier.startListening(rigisterListener);
    }

    /**
     * Every outcome is sent under the VerifySuccess message name: an empty payload when ret is 0,
     * otherwise a text chosen by the err code.
     */
    public VerifierListener verifierListener = new VerifierListener() {
        @Override
        public void onResult(VerifierResult result) {
            Log.d(VerifierTag, "VerifierResult");
            if (result.ret == 0) {
                SendMessage("VerifySuccess", "");
            } else {
                // Each listed err code maps to its own fixed text, and any other code gets the
                // generic text from the default branch.
                switch (result.err) {
                    case 11600:
                        SendMessage("VerifySuccess", "内核异常");
                        break;
                    case 11602:
                        SendMessage("VerifySuccess", "出现截幅");
                        break;
                    case 11603:
                        SendMessage("VerifySuccess", "太多噪音");
                        break;
                    case 11606:
                        SendMessage("VerifySuccess", "录音太短");
                        break;
                    case 11607:
                        SendMessage("VerifySuccess", "验证不通过，您所读的文本不一致");
                        break;
                    case 11604:
                        SendMessage("VerifySuccess", "音量太低");
                        break;
                    case 11608:
                        SendMessage("VerifySuccess", "音频长达不到自由说的要求");
                        break;
                    default:
                        SendMessage("VerifySuccess", "验证不通过");
                        break;
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {

        }
    };

    /**
     * Registration progress listener; a callback with non-zero ret sends nothing to Unity.
     */
    public VerifierListener rigisterListener = new VerifierListener() {
        @Override
        public void onResult(VerifierResult result) {
            Log.d(VerifierTag, "RigisterResult");
            if (result.ret == 0) {
                Log.d(VerifierTag, "RegisterResult Code = "+result.err);
                // Always reports "suc:rgn" progress, for example "3:5". When the two counts are
                // equal, such as "5:5", it also sends RegisterSuccess with result.vid.
                if (result.suc == result.rgn) {
                    SendMessage("Registering", result.suc+":"+result.rgn);
                    SendMessage("RegisterSuccess", result.vid);
                } else {
                    SendMessage("Registering", result.suc+":"+result.rgn);
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {
        }
    };
}
