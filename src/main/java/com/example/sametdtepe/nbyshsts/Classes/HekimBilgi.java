package com.example.sametdtepe.nbyshsts.Classes;

/**
 * A guest patient and the patient's family doctor, as the helper web service's AHOgren answers them.
 */
public class HekimBilgi
{
    public String HastaAd;
    public String HastaSoyad;
    public String HekimAd;
    public String HekimSoyad;
    public String KurumId;
    public String Adres;
}
