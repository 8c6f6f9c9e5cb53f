// Part of the stand-in for the app's server: a refused request, answered {"code":1,"msg":...}.
package backend;

public class ApiError extends RuntimeException {
    public ApiError(String msg) {
        super(msg);
    }
}
