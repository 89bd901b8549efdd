package com.ixrovel.android.utils.tts;

public class TtsManager {
}
