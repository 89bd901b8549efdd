package com.hw.cookie.synchro.dao;

public class SynchroDao {
}
