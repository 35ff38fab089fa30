package com.solvoto.devel.model.storage;

/**
 * Kinds of storage item. Callers compare getId() with StorageItemModel.getTypeId() and send it as
 * a request's typeId.
 */
public enum StorageTypeEnum {
    FOLDER(1),
    FILE(2);

    private int id;

    StorageTypeEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
