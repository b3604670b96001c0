package cn.fentalia.teachanalysismodule.httpserver.nanohttpd.util;

public interface IHandler<I, O> {

    O handle(I input);

}
