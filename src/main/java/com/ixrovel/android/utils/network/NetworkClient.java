package com.ixrovel.android.utils.network;

public class NetworkClient {
}
