<?xml version="1.0" encoding="utf-8"?>
<Tours>
  <Tour>
    <TourID>1</TourID>
    <TourName>الدوري الممتاز</TourName>
    <TourLogo>http://feeds.sportsnews.example/img/logo_tour_1.png</TourLogo>
    <TourType>1</TourType>
    <IsStanding>true</IsStanding>
  </Tour>
  <Tour>
    <TourID>2</TourID>
    <TourName>كأس البطولة</TourName>
    <TourLogo>http://feeds.sportsnews.example/img/logo_tour_2.png</TourLogo>
    <TourType>2</TourType>
    <IsStanding>true</IsStanding>
  </Tour>
  <Tour>
    <TourID>3</TourID>
    <TourName>كأس الأندية الودية</TourName>
    <TourLogo>http://feeds.sportsnews.example/img/logo_tour_3.png</TourLogo>
    <TourType>3</TourType>
    <IsStanding>false</IsStanding>
  </Tour>
</Tours>
