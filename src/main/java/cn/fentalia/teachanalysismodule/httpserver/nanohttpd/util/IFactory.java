/*
 * Generic supplier contract: each create call returns a T.
 */
package cn.fentalia.teachanalysismodule.httpserver.nanohttpd.util;

public interface IFactory<T> {

    T create();
}
