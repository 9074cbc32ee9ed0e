package com.ixdario.philipstvapp.streaming;

public interface StatusListener
{
    public void onError6(int error,String url);
}
