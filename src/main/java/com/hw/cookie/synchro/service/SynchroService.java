package com.hw.cookie.synchro.service;

public class SynchroService {
}
