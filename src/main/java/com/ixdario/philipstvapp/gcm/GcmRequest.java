package com.ixdario.philipstvapp.gcm;

import java.io.Serializable;

//Shared serializable marker for GCM requests
interface GcmRequest extends Serializable {}
