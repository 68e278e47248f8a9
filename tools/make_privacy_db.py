#!/usr/bin/env python3
# Makes src/main/assets/database/privacy_INTEGER.db, the privacy pattern database that TMBSDatabase
# copies from its asset: table `pattern` as TMBSEntity declares it, with a few example tracker rows.
# Run once from the project root; the .db file is committed.
import os
import sqlite3

PATH = "src/main/assets/database/privacy_INTEGER.db"
ROWS = [
    (1001, "tracker.example.com", "domain", "Example Ads Inc.", "Web Advertisement", "Advertising"),
    (1002, "ads.example.com", "domain", "Example Ads Inc.", "Web Advertisement", "Advertising"),
    (2001, "metrics.example.net", "domain", "Example Analytics Ltd.", "Web Analytics", "Analytics"),
    (3001, "pixel.example.org", "domain", "Example Social Network", "Social Networking", "Social"),
    (4001, "beacon.example.net", "domain", "Example Beacon Co.", "Web Analytics", "Analytics"),
]

if os.path.exists(PATH):
    os.remove(PATH)
db = sqlite3.connect(PATH)
db.execute("CREATE TABLE pattern (Rule_id INTEGER NOT NULL PRIMARY KEY, Pattern TEXT, Pattern_type TEXT, "
           "Owner TEXT, WRS_category TEXT, TMBS_category TEXT)")
db.executemany("INSERT INTO pattern VALUES (?, ?, ?, ?, ?, ?)", ROWS)
db.execute("PRAGMA user_version = 1")
db.commit()
db.execute("VACUUM")
db.close()
