/*
 * Single-method callback that receives one value of type T once some work is done.
 */
package com.garmerio.ukipmedia;

public interface CompletionHandler<T> {
    void handle(T object);
}
