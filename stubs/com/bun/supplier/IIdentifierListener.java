/*
 * Stand-in for the MSA OAID SDK (a device identifier service that cannot be had here).
 * This device gives no OAID, so callers fall back to their own device id.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
