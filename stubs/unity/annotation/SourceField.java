// Stand-in for the unity library: a column of a source table, as JDBC's getColumns describes it.
package unity.annotation;

public class SourceField {
    private String columnName;
    private int dataType;
    private int columnSize;

    /** Takes the columns of DatabaseMetaData.getColumns; name, type and size are kept. */
    public SourceField(String catalog, String schema, String tableName, String columnName,
                       int dataType, String dataTypeName, int columnSize, int decimalDigits,
                       int numPrecRadix, int nullable, String remarks, String columnDefault,
                       int charOctetLength, int ordinalPosition, String isNullable) {
        this.columnName = columnName;
        this.dataType = dataType;
        this.columnSize = columnSize;
    }

    public String getColumnName() { return columnName; }
    public int getDataType() { return dataType; }
    public int getColumnDisplaySize() { return columnSize; }
}
