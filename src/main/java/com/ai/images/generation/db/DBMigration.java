package com.ai.images.generation.db;

public class DBMigration {
    /**
     * The schema version, the one DB_Impl opens with.
     */
    public static final int DATABASE_VERSION = 1;
}
