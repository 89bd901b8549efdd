package com.ixrovel.widgets;

public class ListPreferenceWithSummary {
}
