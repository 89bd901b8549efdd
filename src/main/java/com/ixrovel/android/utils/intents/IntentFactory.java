package com.ixrovel.android.utils.intents;

public class IntentFactory {
}
