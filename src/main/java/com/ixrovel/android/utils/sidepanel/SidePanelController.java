package com.ixrovel.android.utils.sidepanel;

public class SidePanelController {
}
