// Stands in for the LitePal library (org.litepal.crud.ClusterQuery): a query made by
// DataSupport.where(conditions), refined by order/limit/offset and run by find.
package org.litepal.crud;

import org.litepal.tablemanager.Connector;

import java.util.List;

public class ClusterQuery {

    String[] mConditions;
    private String mOrderBy;
    private String mLimit;
    private String mOffset;

    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public ClusterQuery offset(int value) {
        mOffset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    /** With isEager the beans' association fields are loaded too. */
    public synchronized <T> List<T> find(Class<T> modelClass, boolean isEager) {
        String limit = mLimit == null ? null : mOffset == null ? mLimit : mOffset + "," + mLimit;
        return DataSupport.read(modelClass, Connector.getDatabase().query(
                Connector.getTableName(modelClass), null, DataSupport.clause(mConditions),
                DataSupport.args(mConditions), null, null, mOrderBy, limit), isEager);
    }
}
