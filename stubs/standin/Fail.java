package standin;

/** Stand-in part: a device error, answered as {"result":false,"error":{"code","msg"}}. */
class Fail extends RuntimeException {
    final int code;

    Fail(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
