"""Rewrites library res folders into the older syntax that Debian's aapt (API 29) reads:
<id> tags, <macro> values and formats given to android: attributes."""
import pathlib, re, sys

files = [p for d in sys.argv[1:] for p in pathlib.Path(d).rglob('*.xml')]
macro = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')
macros = {}
for p in files:
    macros.update(macro.findall(p.read_text(encoding='utf-8')))
for p in files:
    text = p.read_text(encoding='utf-8')
    new = macro.sub('', text).replace('<id name=', '<item type="id" name=')
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', new)
    new = re.sub(r'(<attr name="android:[^"]*") format="[^"]*"', r'\1', new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    if p.parent.name.startswith('layout'):
        new = new.replace('="@id/', '="@+id/')
    new = '\n'.join(l for l in new.split('\n') if 'android:lStar' not in l)
    if new != text:
        p.write_text(new, encoding='utf-8')
