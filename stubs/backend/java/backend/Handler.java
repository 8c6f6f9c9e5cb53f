// Part of the stand-in for the app's server: one route's handler.
package backend;

import com.google.gson.JsonObject;

public interface Handler {
    JsonObject handle(Req req) throws ApiError;
}
