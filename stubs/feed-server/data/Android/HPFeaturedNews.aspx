<?xml version="1.0" encoding="utf-8"?>
<rss version="2.0">
<channel>
<title>أخبار</title>
<item>
<ID>101</ID>
<title>الفريق الأحمر يفوز على ضيفه بهدفين نظيفين في الدوري</title>
<image>http://www.scorefeed.example/img/news1.png</image>
<pubDate>03/14/2024 10:15:00 PM</pubDate>
</item>
<item>
<ID>102</ID>
<title>مدرب المنتخب يعلن قائمة اللاعبين لمباراة الأسبوع المقبل</title>
<image>http://www.scorefeed.example/img/news2.png</image>
<pubDate>03/13/2024 09:15:00 PM</pubDate>
<status>محدث</status>
</item>
<item>
<ID>103</ID>
<title>إصابة قائد الفريق تبعده عن الملاعب ثلاثة أسابيع</title>
<image>http://www.scorefeed.example/img/news1.png</image>
<pubDate>03/12/2024 08:15:00 PM</pubDate>
<status>خاص</status>
</item>
<item>
<ID>104</ID>
<title>النادي يتعاقد مع مهاجم جديد لمدة أربعة مواسم</title>
<image>http://www.scorefeed.example/img/news2.png</image>
<pubDate>03/11/2024 07:15:00 PM</pubDate>
<status>خاص</status>
</item>
<item>
<ID>105</ID>
<title>تعادل مثير في قمة الجولة العاشرة من البطولة</title>
<image>http://www.scorefeed.example/img/news1.png</image>
<pubDate>03/10/2024 06:15:00 PM</pubDate>
<status>محدث</status>
</item>
</channel>
</rss>
