package com.vmware.vrni.model.vrni;

/** 
 * Marker Interface. parent for KeyValueList1 and KeyValueList2
 */
public interface KeyValueList {

}
