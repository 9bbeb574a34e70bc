-- Schema and seed of the SQL Server stand-in (SqlServerStub): the practice database on the
-- doctor's computer, with only the tables and columns that the app's SQL uses.
CREATE TABLE SKRS_Adres (Id INT PRIMARY KEY, Ad VARCHAR(100), Seviye INT, AdresId INT, IlId INT);
CREATE TABLE SKRS_Kurum (Id INT PRIMARY KEY, Ad VARCHAR(200), IlId INT);
CREATE TABLE Tanim_AH (Id INT PRIMARY KEY, Ad VARCHAR(50), Soyad VARCHAR(50), Unvan INT DEFAULT 0, IlceId INT,
    TCKimlikNo BIGINT, Cinsiyet INT, EditDateTime DATETIME);
CREATE TABLE Tanim_Ayarlar (Id INT PRIMARY KEY, Deger VARCHAR(200));
CREATE TABLE Tanim_Numarator_Ayarlar (Ayar INT PRIMARY KEY, Deger VARCHAR(200));
CREATE TABLE Hasta (Id BIGINT PRIMARY KEY, AHId INT, Tur INT, Uyruk INT, Ad VARCHAR(50), Soyad VARCHAR(50),
    BabaAd VARCHAR(50), AnaAd VARCHAR(50), Cinsiyet INT, ResmiDogumTarihi DATETIME, DogumTarihi DATETIME,
    KayitDurum INT, DogumYeri VARCHAR(50), TUIKAdresNo VARCHAR(20), Uyari VARCHAR(200), UserId INT, EditDateTime DATETIME);
CREATE TABLE Hasta_Ozluk (HastaId BIGINT PRIMARY KEY, MedeniHal INT, IsDurum INT, SGK INT, SicilNo VARCHAR(20),
    MobilDurum INT, SigaraDurum INT, AlkolDurum INT, MaddeDurum INT, YaralanmaDurum INT, EvAdres VARCHAR(200),
    EvTelefon VARCHAR(20), GSM VARCHAR(20), Faks VARCHAR(20), eMail VARCHAR(100), Web VARCHAR(100),
    TUIKAdres VARCHAR(200), EvdeBakim INT, GelirDurum INT, Oncelik INT);
CREATE TABLE Hasta_Gebelik (Id INT PRIMARY KEY, HastaId BIGINT, SonAdet DATETIME, Sonlanma DATETIME, Sonuc INT);
CREATE TABLE Hasta_Detay (HastaId BIGINT, Tur INT, TurId INT);
CREATE TABLE Muayene (Id INT IDENTITY PRIMARY KEY, AHId INT, Tur INT, IslemId INT, ProtokolNo INT, HastaId BIGINT,
    GebelikId INT, UserId INT, Baslangic DATETIME, Bitis DATETIME, EditDateTime DATETIME, Durum INT DEFAULT 1,
    Tarih DATETIME, Randevu INT, RandevuTarih DATETIME);
CREATE TABLE Muayene_Kabul (MuayeneId INT, Tarih DATETIME, Sira DECIMAL(6, 2));

-- Provinces (Seviye 1) and districts (Seviye 2, AdresId and IlId are the province).
INSERT INTO SKRS_Adres VALUES (34, 'İSTANBUL', 1, 0, 34), (1103, 'KADIKÖY', 2, 34, 34),
    (6, 'ANKARA', 1, 0, 6), (1231, 'ÇANKAYA', 2, 6, 6);
INSERT INTO SKRS_Kurum VALUES (1001, 'ÇANKAYA 12 NOLU ASM', 6), (1002, 'KADIKÖY 5 NOLU ASM', 34);
-- Id 1 is this practice's doctor; Unvan indexes Globals.Unvanlar.
INSERT INTO Tanim_AH (Id, Ad, Soyad, Unvan, IlceId, TCKimlikNo, Cinsiyet) VALUES
    (1, 'Ayşe', 'Yılmaz', 1, 1103, 1, 17137), (2, 'Mehmet', 'Demir', 0, 1103, 2, 17136);
-- The helper web service's login.
INSERT INTO Tanim_Ayarlar VALUES (47, 'kiosk'), (48, 'kiosk2026');
-- 5501 1500: the doctor takes patients; 5502 and 5507 17867: guests are looked up and priority
-- patients get fractional numbers; 5503 to 5506 quotas; 5509 17867: guests of the same province
-- are taken; 5510 to 5513 working hours (all day); 5514 minutes per patient; 5525 districts whose
-- guests are refused; 5527 doctors whose patients are refused.
INSERT INTO Tanim_Numarator_Ayarlar VALUES (5501, '1500'), (5502, '17867'), (5503, '50'), (5504, '50'),
    (5505, '500'), (5506, '500'), (5507, '17867'), (5508, '5'), (5509, '17867'), (5510, '00:00'),
    (5511, '23:59'), (5512, '23:59'), (5513, '23:59'), (5514, '1'), (5525, ''), (5527, '0');
INSERT INTO Hasta (Id, AHId, Ad, Soyad, Cinsiyet, DogumTarihi) VALUES
    (12345678950, 1, 'Ahmet', 'Öztürk', 17136, '1985-04-12'),
    (23456789138, 1, 'Fatma', 'Şahin', 17137, '1990-09-03'),
    (34567891238, 1, 'Elif', 'Çelik', 17137, DATEADD(YEAR, -2, GETDATE())),
    (45678912316, 1, 'Hasan', 'Aydın', 17136, '1970-01-30'),
    (56789123416, 2, 'Murat', 'Koç', 17136, '1982-06-15');
INSERT INTO Hasta_Ozluk (HastaId, Oncelik) VALUES (12345678950, 0), (23456789138, 0), (34567891238, 0),
    (45678912316, 40), (56789123416, 0);
