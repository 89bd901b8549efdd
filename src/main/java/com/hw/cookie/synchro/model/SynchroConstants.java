package com.hw.cookie.synchro.model;

public class SynchroConstants {
}
