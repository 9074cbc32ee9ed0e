/*
 * Holds a service's friendly name, presentation URL, type as text and as a number, and udn, each
 * read and written through plain getters and setters. Every string field also has a setter taking
 * a byte array, and all fields start null or 0 until set.
 */
package com.ixdario.upnp;

public class UPnPServiceInfo
{
    private String friendlyName;
    private String presentationUrl;
    private String serviceTypeString;
    private String udn;
    private int serviceTypeValue;

	public String getFriendlyName()
	{
		return friendlyName;
	}

	public String getPresentationUrl()
	{
		return presentationUrl;
	}

	public String getServiceTypeString()
	{
		return serviceTypeString;
	}
	
	public int getServiceTypeValue()
	{
		return serviceTypeValue;
	}

	public String getUdn()
	{
		return udn;
	}

    public void setFriendlyName( String a2friendlyName )
    {
        this.friendlyName = a2friendlyName;
    }

    /**
     * Decodes with the platform default charset, and a null array throws NullPointerException.
     */
    public void setFriendlyName( byte[] a2friendlyName ){
        this.friendlyName = new String( a2friendlyName );
    }

    public void setPresentationUrl( String a2presentationUrl ){
        this.presentationUrl = a2presentationUrl;
    }

    public void setPresentationUrl( byte[] a2presentationUrl ){
        this.presentationUrl = new String( a2presentationUrl );
    }

    public void setServiceTypeString( String serviceTypeString ){
        this.serviceTypeString = serviceTypeString;
    }

    public void setServiceTypeString( byte[] serviceTypeString ){
        this.serviceTypeString = new String( serviceTypeString );
    }
    
    public void setServiceTypeValue( int serviceTypeValue ){
        this.serviceTypeValue = serviceTypeValue;
    }

    public void setUdn( String udn ){
        this.udn = udn;
    }

    public void setUdn( byte[] udn ){
        this.udn = new String( udn );
    }
    
}
