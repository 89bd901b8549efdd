package com.ixrovel.pages;

public class PageModel {
}
