/*
 * Keys and values take the same Hessian 2 round trip, so any object Hessian can write works as a
 * key, and keybytes2Object gives it back from its bytes. A failure in either direction becomes a
 * TairCacheException that holds the cause only as text.
 */
package com.tordavan.platform.common.serializer;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.tordavan.platform.cache.exception.TairCacheException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Convertor using Hessian 2 serialization for keys and values alike.
 */
public class HessianConvertor implements Convertor {

    @Override
    public byte[] convertKey(Object key) throws TairCacheException {
        return serialize(key);
    }

    @Override
    public byte[] convertData(Object data) throws TairCacheException {
        return serialize(data);
    }

    @Override
    public Object bytes2Object(byte[] data) throws TairCacheException {
        return deserialize(data);
    }

    @Override
    public Object keybytes2Object(byte[] key) throws TairCacheException {
        return deserialize(key);
    }

    private byte[] serialize(Object obj) throws TairCacheException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Hessian2Output out = new Hessian2Output(bytes);
            out.writeObject(obj);
            // close flushes Hessian's internal buffer into the byte stream; reading the array
            // before that would miss bytes.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new TairCacheException("hessian serialize failed: " + e);
        }
    }

    private Object deserialize(byte[] data) throws TairCacheException {
        try {
            // Each call reads one object from a new stream, and any bytes after that object are
            // ignored.
            Hessian2Input in = new Hessian2Input(new ByteArrayInputStream(data));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            throw new TairCacheException("hessian deserialize failed: " + e);
        }
    }
}
