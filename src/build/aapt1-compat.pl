#!/usr/bin/perl
# Rewrites aapt2-only syntax and API 30+ resources so that Debian's aapt (1) reads them.
# Usage: perl aapt1-compat.pl DIR... (all *.xml below, in place)
use strict; use warnings; use File::Find; use File::Path qw(remove_tree);
my (@xml, %macro);
for my $dir (@ARGV) {
  next unless -d $dir;
  # res dirs of API 31+ use attributes framework-res (API 29) lacks
  opendir(my $dh, $dir); remove_tree("$dir/$_") for grep { /-v3[1-9]\b/ } readdir($dh); closedir($dh);
  find(sub { push @xml, $File::Find::name if /\.xml$/ && -f $_ }, $dir);
}
for my $f (@xml) {
  next unless $f =~ m{/values[^/]*/[^/]+\.xml$};
  open(my $in, '<', $f) or next; local $/; my $s = <$in>; close $in;
  while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $macro{$1} = $2; }
}
for my $f (@xml) {
  open(my $in, '<', $f) or next; local $/; my $s = <$in>; close $in;
  my $o = $s;
  $s =~ s/<id name=/<item type="id" name=/g;
  $s =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
  $s =~ s/\@macro\/([A-Za-z0-9_.]+)/exists $macro{$1} ? $macro{$1} : "\@macro\/$1"/ge;
  $s =~ s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
  $s =~ s/(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"/$1/g;
  $s =~ s/(<attr[^>]*)\s+format="[^"]*"(\s+name="android:[^"]+")/$1$2/g;
  $s =~ s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
  $s =~ s/"\@id\//"\@+id\//g unless $f =~ m{/values[^/]*/};
  if ($s ne $o) { open(my $out, '>', $f) or die $!; print $out $s; close $out; }
}
