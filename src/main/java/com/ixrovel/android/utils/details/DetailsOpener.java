package com.ixrovel.android.utils.details;

public class DetailsOpener {
}
