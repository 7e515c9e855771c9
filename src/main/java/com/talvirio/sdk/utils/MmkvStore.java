/*
 * Wraps MMKV key-value storage in a process-wide singleton whose first creation initializes MMKV
 * with the given context. Every accessor opens the MMKV store named by mmapID and reads or writes
 * one key there, so callers pick both the store and the key on each call; reads return the
 * supplied default when the key is absent.
 */
package com.talvirio.sdk.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class MmkvStore
{
    /**
     * Volatile so the double-checked null test in getInstance sees a fully built instance.
     */
    private static volatile MmkvStore instance = null;

    public static MmkvStore getInstance(Context context)
    {
        if (null == instance)
        {
            synchronized (MmkvStore.class)
            {
                if (null == instance)
                {
                    // Runs once, before any store is opened, because mmkvWithID needs MMKV
                    // initialized; the context passed on later calls is ignored.
                    MMKV.initialize(context);
                    instance = new MmkvStore();
                }
            }
        }
        return instance;
    }

    public long getLong(String mmapID, String mmkvKey, long defaultValue)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        return mmkv.decodeLong(mmkvKey, defaultValue);
    }

    public String getString(String mmapID, String mmkvKey, String defaultValue)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        return mmkv.decodeString(mmkvKey, defaultValue);
    }


    public void clearAll2(String mmapID)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        mmkv.clearAll();
    }

    public boolean getBoolean(String mmapID, String mmkvKey, boolean defaultValue)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        return mmkv.decodeBool(mmkvKey, defaultValue);
    }

    public void putLong(String mmapID, String mmkvKey, long value)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        mmkv.encode(mmkvKey, value);
    }

    public void putString(String mmapID, String mmkvKey, String value)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        mmkv.encode(mmkvKey, value);
    }

    public void putBoolean(String mmapID, String mmkvKey, boolean value)
    {
        MMKV mmkv = MMKV.mmkvWithID(mmapID);
        mmkv.encode(mmkvKey, value);
    }

}
