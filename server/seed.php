<?php
// Installs WordPress into the empty database, with pretty permalinks so /wp-json/ is routed,
// and makes the sample news: 12 posts in chhattisgarh-news, 2 in astrology, 2 in desh, none in
// sports; "Monsoon" stands in some titles only; every post has its own date.
$_SERVER['HTTP_HOST'] = '127.0.0.1:8080';
define('WP_INSTALLING', true);
require '/usr/share/wordpress/wp-load.php';
require ABSPATH . 'wp-admin/includes/upgrade.php';

wp_install('News', 'admin', 'admin@example.com', true, '', 'admin-password');
update_option('siteurl', 'http://127.0.0.1:8080');
update_option('home', 'http://127.0.0.1:8080');
$wp_rewrite->set_permalink_structure('/%postname%/');
flush_rewrite_rules();
wp_delete_post(1, true);
wp_delete_post(2, true);

$n = 0;
$sample = ['Chhattisgarh News' => ['chhattisgarh-news', 12], 'Astrology' => ['astrology', 2],
    'Desh' => ['desh', 2], 'Sports' => ['sports', 0]];
foreach ($sample as $name => [$slug, $count]) {
    $term = wp_insert_term($name, 'category', ['slug' => $slug]);
    for ($i = 1; $i <= $count; $i++) {
        $n++;
        wp_insert_post([
            'post_title' => ($i % 5 == 1 ? 'Monsoon ' : '') . "$name story $i",
            'post_content' => "Body of $name story $i.",
            'post_status' => 'publish',
            'post_date' => sprintf('2026-01-01 %02d:00:00', $n),
            'post_category' => [$term['term_id']],
        ]);
    }
}
