<?xml version="1.0" encoding="utf-8"?>
<!-- Sample AIR feed served by the stub server (stubs/server.py) -->
<rss version="2.0">
  <channel>
    <title>National news bulletins</title>
    <item>
      <title>Morning News-0715-0725-English</title>
      <author>English</author>
      <enclosure url="http://127.0.0.1:8765/stream/national_0715.wav" type="audio/wav" />
    </item>
    <item>
      <title>Headlines-Tamil</title>
      <author>Tamil</author>
      <enclosure url="http://127.0.0.1:8765/stream/headlines_tamil.wav" type="audio/wav" />
    </item>
    <item>
      <title>Samachar-1240-1250-Hindi</title>
      <author>Hindi</author>
      <enclosure url="http://127.0.0.1:8765/stream/samachar_1240.wav" type="audio/wav" />
    </item>
  </channel>
</rss>
