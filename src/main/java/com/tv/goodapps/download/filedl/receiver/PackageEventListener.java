/*
 * Type with no methods, taken by PackageChangeReceiver.register and kept per receiver.
 */
package com.tv.goodapps.download.filedl.receiver;

public interface PackageEventListener {

}
