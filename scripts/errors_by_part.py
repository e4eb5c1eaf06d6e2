"""Groups javac's errors by the part that owns each file (see scripts/errors.sh)."""
import glob, os, re, sys

BASE = 'src/main/java/com/oblerio/yixin/'


def folders():
    owners = []
    for f in sorted(glob.glob('../shared/parts/*.md')):
        part = os.path.basename(f).split('-')[0]
        section = None
        for line in open(f, encoding='utf-8'):
            if line.startswith('## '):
                section = line[3:].split()[0]
            elif section == 'Folders' and line.startswith('- '):
                entry = line[2:].strip()
                path = ('src/main/java/' + entry) if entry.startswith('com/') else BASE + entry
                owners.append((path, part))
    return owners


def owner(path, owners):
    best, who = -1, '?'
    for entry, part in owners:
        if entry.endswith('*.java'):
            hit = os.path.dirname(path) + '/' == entry[:-len('*.java')]
        elif entry.endswith('.java'):
            hit = path == entry
        else:
            hit = path.startswith(entry.rstrip('/') + '/')
        if hit and len(entry) > best:
            best, who = len(entry), part
    if path.startswith('stubs/'):
        return 'stubs'
    return who


def main():
    log, wanted = sys.argv[1], set(sys.argv[2:])
    owners = folders()
    groups, current = {}, None
    for line in open(log, encoding='utf-8', errors='replace'):
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            current = groups.setdefault(owner(m.group(1), owners), [])
            current.append(line)
        elif re.match(r'^\d+ errors?$', line.strip()):
            current = None
        elif current is not None and not line.startswith('Note:'):
            current[-1] += line
    for part in sorted(groups):
        if not wanted or part in wanted:
            print(f'===== part {part}: {len(groups[part])} errors')
            sys.stdout.write(''.join(groups[part]))
    print('summary: ' + ', '.join(f'part {p}: {len(e)}' for p, e in sorted(groups.items())) if groups else 'no errors')


main()
