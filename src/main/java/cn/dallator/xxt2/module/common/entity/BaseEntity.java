/*
 * Serializable base carrying a Result string and a Message string, reachable only through its
 * getters and setters and inherited by subclasses.
 */
package cn.dallator.xxt2.module.common.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String Result;
    private String Message;
    
    
    public String getResult()
    {
        return Result;
    }
    public String getMessage()
    {
        return Message;
    }
    public void setResult(String result)
    {
        Result = result;
    }
    public void setMessage(String message)
    {
        Message = message;
    }
}
