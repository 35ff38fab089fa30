// Stand-in for the streaming SDK's Data bean (com.flashphoner.fpwcsapi, not served by any
// registry): application data from the server; the in-memory stand-in never sends any.
package com.flashphoner.fpwcsapi.bean;

public class Data {
}
