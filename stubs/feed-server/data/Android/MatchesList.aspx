<?xml version="1.0" encoding="utf-8"?>
<Matches>
  <Tour>
    <TourID>1</TourID>
    <TourName>الدوري الممتاز</TourName>
    <matches>
      <match>
        <Matchid>1101</Matchid>
        <timestamp>2026-12-15 00:30:00</timestamp>
        <team1>الصقور</team1>
        <team2>الشهب</team2>
        <team1logo>http://feeds.sportsnews.example/img/logo_team_101.png</team1logo>
        <team2logo>http://feeds.sportsnews.example/img/logo_team_104.png</team2logo>
        <Team1Score>2</Team1Score>
        <Team2Score>1</Team2Score>
        <isLive>false</isLive>
        <Details>http://www.sportsnews.example/Match/1101</Details>
      </match>
      <match>
        <Matchid>1103</Matchid>
        <timestamp>2026-12-15 03:00:00</timestamp>
        <team1>النجوم</team1>
        <team2>الأمواج</team2>
        <team1logo>http://feeds.sportsnews.example/img/logo_team_105.png</team1logo>
        <team2logo>http://feeds.sportsnews.example/img/logo_team_106.png</team2logo>
        <Team1Score>1</Team1Score>
        <Team2Score>0</Team2Score>
        <isLive>true</isLive>
        <Details>http://www.sportsnews.example/Match/1103</Details>
      </match>
      <match>
        <Matchid>1104</Matchid>
        <timestamp>2026-12-15 21:00:00</timestamp>
        <team1>الرمال</team1>
        <team2>الجبال</team2>
        <team1logo>http://feeds.sportsnews.example/img/logo_team_107.png</team1logo>
        <team2logo>http://feeds.sportsnews.example/img/logo_team_108.png</team2logo>
        <Team1Score>-</Team1Score>
        <Team2Score>-</Team2Score>
        <isLive>false</isLive>
        <Details>http://www.sportsnews.example/Match/1104</Details>
      </match>
    </matches>
  </Tour>
  <Tour>
    <TourID>2</TourID>
    <TourName>كأس البطولة</TourName>
    <matches>
      <match>
        <Matchid>1202</Matchid>
        <timestamp>2026-12-15 19:00:00</timestamp>
        <team1>الصقور</team1>
        <team2>النسور</team2>
        <team1logo>http://feeds.sportsnews.example/img/logo_team_101.png</team1logo>
        <team2logo>http://feeds.sportsnews.example/img/logo_team_102.png</team2logo>
        <Team1Score>-</Team1Score>
        <Team2Score>-</Team2Score>
        <isLive>false</isLive>
        <Details>http://www.sportsnews.example/Match/1202</Details>
      </match>
    </matches>
  </Tour>
</Matches>
