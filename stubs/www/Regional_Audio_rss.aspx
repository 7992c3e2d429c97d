<?xml version="1.0" encoding="utf-8"?>
<!-- Sample AIR feed served by the stub server (stubs/server.py) -->
<rss version="2.0">
  <channel>
    <title>Regional news bulletins</title>
    <item>
      <title>Tiruchirapalli-Regional-0725-Tamil</title>
      <author>Tamil</author>
    </item>
    <item>
      <title>Chennai-Regional-0645-Tamil</title>
      <author>Tamil</author>
      <enclosure url="http://127.0.0.1:8765/stream/chennai_0645.wav" type="audio/wav" />
    </item>
    <item>
      <title>Puducherry-Regional-1830-Tamil</title>
      <author>Tamil</author>
      <enclosure url="http://127.0.0.1:8765/stream/puducherry_1830.wav" type="audio/wav" />
    </item>
    <item>
      <title>Hyderabad-Regional-0700-Telugu</title>
      <author>Telugu</author>
      <enclosure url="http://127.0.0.1:8765/stream/hyderabad_0700.wav" type="audio/wav" />
    </item>
  </channel>
</rss>
