package com.tordarex.muyi.base;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends SupportActivity {
}
