#!/usr/bin/env python3
"""Writes src/main/res/raw/word2 ... word15 from Debian's word lists.

Each file holds the words of one length, sorted, one record per word: the word's ASCII bytes,
then 16-bit little-endian flags with the mask bit of every list that holds it (xml/word_lists).
Only lower-case entries (no proper nouns) of letters alone are taken; accents are folded as
WordList.stripAccents folds them, then the word is upper-cased and kept if it is A-Z, 2 to 15 long.
"""
import re
import struct
import sys
import unicodedata

LISTS = [  # (mask, Debian file): OWL4 from wamerican, OSPD6 from wbritish, ODS8 from wfrench
    (1, '/usr/share/dict/american-english'),
    (2, '/usr/share/dict/british-english'),
    (4, '/usr/share/dict/french'),
]

def fold(word):
    return ''.join(c for c in unicodedata.normalize('NFD', word) if not unicodedata.combining(c))

flags = {}
for mask, path in LISTS:
    with open(path, encoding='utf-8') as f:
        for line in f:
            entry = line.strip()
            if entry != entry.lower():
                continue
            word = fold(entry).upper()
            if re.fullmatch('[A-Z]{2,15}', word):
                flags[word] = flags.get(word, 0) | mask

out = sys.argv[1] if len(sys.argv) > 1 else 'src/main/res/raw'
for length in range(2, 16):
    with open(f'{out}/word{length}', 'wb') as f:
        for word in sorted(w for w in flags if len(w) == length):
            f.write(word.encode('ascii') + struct.pack('<H', flags[word]))
