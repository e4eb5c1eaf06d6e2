/*
 * LinkedHashMap in access order, capped at cacheSize entries. After each insertion, the least
 * recently accessed entry is dropped once the size exceeds the cap. An explicit remove also
 * recycles the value if it is a Bitmap.
 */
package com.oblerio.yixin.common.component;

import android.graphics.Bitmap;

import com.oblerio.yixin.common.utils.BitmapUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: 重载 Map 接口，实现最大数量存储
 */
public class LRUMapCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private int mCacheSize = 0;

    public LRUMapCache(int cacheSize) {
        // The initial capacity keeps cacheSize entries under the 0.75 load factor without a
        // rehash; cacheSize 10 gives ceil(13.33) + 1 = 15. true selects access order, so get moves
        // an entry to the newest end.
        super((int) Math.ceil(cacheSize / 0.75f) + 1, 0.75f, true);
        this.mCacheSize = cacheSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > this.mCacheSize;//如果超过缓存个数则删除最老的值
    }

    /**
     * 这里重写remove是为了释放bitmap的内存，防止因为java虚拟机回收不及时导致Out Of Memory
     */
    @Override
    public V remove(Object key) {
        // On this access-ordered map, get counts as an access and moves the entry before it is
        // removed.
        if (this.get(key) instanceof Bitmap) {
            BitmapUtils.recycleBitmap((Bitmap) this.get(key));
        }
        return super.remove(key);
    }
}
