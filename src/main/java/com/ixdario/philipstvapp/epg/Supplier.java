/*
 * Holds a supplier's name, id, element id, element title and category. Equality compares
 * supplierId ignoring case.
 */
package com.ixdario.philipstvapp.epg;

public final class Supplier {
    public String name;
    public String supplierId;
    public String supplierElementId;
    public String supplierElementTitle;
    public String category;

    @Override
    public final boolean equals(Object obj) {
        // A null supplierId on this side makes equals false, even for the same object. "ABC"
        // matches "abc".
        boolean flag = false;
        if (obj != null && (obj instanceof Supplier) && supplierId != null) {
            Supplier supplier = (Supplier) obj;
            flag = supplierId.equalsIgnoreCase(supplier.supplierId);
        }
        return flag;
    }

    /**
     * One constant for all instances keeps suppliers that differ only in case in the same hash
     * bucket.
     */
    @Override
    public final int hashCode() {
        return 15888;
    }

    @Override
    public final String toString() {
        return "[ Name:" + name + ",SupplierID:" + supplierId + " ,SupplierElementID:" + supplierElementId
                + ",SupplierElementTitle:" + supplierElementTitle;
    }
}
