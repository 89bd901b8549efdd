package com.ixrovel.android.view;

public class MnoLinearLayoutManager {
}
