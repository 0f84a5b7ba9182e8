/*
 * Converts between sort orders and the integer codes 0 to 7 listed above. getType and getTypeInter
 * are inverse for valid codes.
 */
package com.lenovo.smbedgeserver.model.deviceapi.bean.file;

/*
* 文件/文件夹的排序方式：
*       0：按名称升序
*       1：按名称降序
*       2：按日期升序
*       3：按日期降序
*       4：按大小升序
*       5：按大小降序
*       6：按时长升序
*       7：按时长降序
* */
public enum FileOrderType {
    NAME_ASC,
    NAME_DESC,
    TIME_ASC,
    TIME_DESC,
    SIZE_ASC,
    SIZE_DESC,
    DURATION_ASC,
    DURATION_DESC;
    /**
     * Any code outside 0 to 7 falls back to TIME_ASC. So 9 becomes TIME_ASC, and converting back
     * yields 2, not 9.
     */
    public static FileOrderType getType(int interType) {
        switch (interType) {

            case 0:
                return NAME_ASC;
            case 1:
                return NAME_DESC;
            case 2:
                return TIME_ASC;
            case 3:
                return TIME_DESC;
            case 4:
                return SIZE_ASC;
            case 5:
                return SIZE_DESC;
            case 6:
                return DURATION_ASC;
            case 7:
                return DURATION_DESC;
                default:
                    return TIME_ASC;

        }
    }
    /**
     * The default branch is reached by no constant since all eight are listed. A null argument
     * throws NullPointerException at the switch.
     */
    public static int getTypeInter(FileOrderType type) {
        switch (type) {

            case NAME_ASC:
                return 0;
            case NAME_DESC:
                return 1;
            case TIME_ASC:
                return 2;
            case TIME_DESC:
                return 3;
            case SIZE_ASC:
                return 4;
            case SIZE_DESC:
                return 5;
            case DURATION_ASC:
                return 6;
            case DURATION_DESC:
                return 7;
            default:
                return 0;

        }
    }
}
