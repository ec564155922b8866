CREATE TABLE Domini (Domain TEXT PRIMARY KEY, "Desc" TEXT, State INTEGER);
CREATE TABLE Amministra (User TEXT, Domain TEXT);
CREATE TABLE Usa (User TEXT, Domain TEXT);
CREATE TABLE Moduli (Module TEXT PRIMARY KEY, Requirements TEXT, Path TEXT);
CREATE TABLE Risorse (Host TEXT, Platform TEXT);
CREATE TABLE Servizi (Domain TEXT, Resource TEXT, Module TEXT);
