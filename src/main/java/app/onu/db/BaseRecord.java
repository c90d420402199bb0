/*
 * Common base for ORMLite record classes: it contributes a database-generated integer id and a
 * non-null IS_FACTORY boolean column. All the flag setters write the same factoryConfig field and
 * all the flag getters read it.
 */
package app.onu.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public abstract class BaseRecord {

    public static final String COLUMN_IS_FACTORY = "IS_FACTORY";

    /**
     * Stays 0 until ORMLite fills it from the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(canBeNull = false, columnName = COLUMN_IS_FACTORY,
            dataType = DataType.BOOLEAN)
    public boolean factoryConfig = false;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFactoryConfig(boolean isFactoryConfig) {
        this.factoryConfig = isFactoryConfig;
    }

    public boolean getFactoryConfig() {
        return this.factoryConfig;
    }

    /** Marks the record as factory configuration. */
    public void setEnabled(boolean isFactoryConfig) {
        this.factoryConfig = isFactoryConfig;
    }

    public boolean isFactory() {
        return this.factoryConfig;
    }

    public boolean isFactoryConfig() {
        return this.factoryConfig;
    }

}
