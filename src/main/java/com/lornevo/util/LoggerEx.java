package com.lornevo.util;

import android.util.Log;

public class LoggerEx {
    public static void network(Object caller , Object ... content){
        String log = toString(caller , content);
        Log.i("logger_network" , log);
    }

    /**
     * caller must be non-null whenever content is. If content is null, the result is an empty
     * string.
     */
    private static String toString(Object caller , Object ... content){
        StringBuilder sb = new StringBuilder();
        if(content != null){
            String methodName = "unknown";
            Thread th = Thread.currentThread();
            StackTraceElement[] stes = th.getStackTrace();
            if(stes != null){
                for(StackTraceElement ste : stes){
                    // The first frame whose text starts with caller's class name gives the method
                    // name. Nested classes such as Name$1 also match this prefix. If no frame
                    // matches, "unknown" is kept.
                    if(ste.toString().startsWith(caller.getClass().getName())){
                        methodName = ste.getMethodName();
                        break;
                    }
                }
            }

            sb.append(caller.getClass().getSimpleName());
            sb.append("#").append(methodName).append(" ");
            for(Object o : content){
                if(o != null){
                    sb.append(o.toString()).append(" ");
                }
            }
            sb.append("on ").append(th);
        }
        return sb.toString();
    }
}
