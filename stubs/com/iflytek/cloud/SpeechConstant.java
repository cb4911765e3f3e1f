/** Stand-in for iFlytek's MSC SDK (see README): the parameter keys, each the key that the code also writes literally. */
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String PARAMS = "params";
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String PLEV = "plev";
    public static final String RESULT_LEVEL = "result_level";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String ISE_AUDIO_PATH = "ise_audio_path";
    public static final String ISV_AUDIO_PATH = "isv_audio_path";
    public static final String ISV_SST = "sst";
    public static final String ISV_PWD = "pwd";
    public static final String ISV_PWDT = "pwdt";
    public static final String AUTH_ID = "auth_id";
}
