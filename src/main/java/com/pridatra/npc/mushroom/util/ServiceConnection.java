/*
 * Binding callbacks that do nothing; a caller binds only to keep a service running and gets
 * nothing back through these.
 */
package com.pridatra.npc.mushroom.util;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * 绑定 SoundService 用的连接，服务只需保持绑定，不需要回调
 */
public class ServiceConnection implements android.content.ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
