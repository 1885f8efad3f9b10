<?xml version="1.0" encoding="utf-8"?>
<rss version="2.0">
<channel>
<title>أخبار اليوم</title>
<item>
<guid>101</guid>
<title>الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري</title>
<image>http://www.scorefeed.example/img/Original/news1.png</image>
<pubDate>03/14/2024 10:15:00 PM</pubDate>
</item>
<item>
<guid>102</guid>
<title>مدرب المنتخب يعلن قائمة اللاعبين لمباراة الأسبوع المقبل</title>
<image>http://www.scorefeed.example/img/Original/news2.png</image>
<pubDate>03/13/2024 09:15:00 PM</pubDate>
</item>
<item>
<guid>103</guid>
<title>إصابة قائد الفريق تبعده عن الملاعب ثلاثة أسابيع</title>
<image>http://www.scorefeed.example/img/Original/news1.png</image>
<pubDate>03/12/2024 08:15:00 PM</pubDate>
</item>
</channel>
</rss>
