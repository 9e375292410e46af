-- The season that the stand-in server serves as f12020.db, on top of the app's own schema
-- (src/main/sql/f1.sql). Dates follow the day the server starts: three races raced, one going on,
-- two to come.
UPDATE options SET value = strftime('%Y', 'now') WHERE option = 'year';
UPDATE options SET value = strftime('%s', 'now') WHERE option = 'timestamp';
UPDATE options SET value = '2' WHERE option = 'ical_version';
INSERT INTO circuit VALUES (1, 'Austria', 'Red Bull Ring', 'at.png', 'at_big.png'),
  (2, 'Great Britain', 'Silverstone Circuit', 'gb.png', 'gb_big.png'),
  (3, 'Hungary', 'Hungaroring', 'hu.png', 'hu_big.png'),
  (4, 'Spain', 'Circuit de Barcelona-Catalunya', 'es.png', 'es_big.png'),
  (5, 'Belgium', 'Circuit de Spa-Francorchamps', 'be.png', 'be_big.png'),
  (6, 'Italy', 'Autodromo Nazionale Monza', 'it.png', 'it_big.png');
INSERT INTO circuit_info VALUES (1, 47.2197, 14.7647, 71, 4.318, '1:05.619'), (2, 52.0786, -1.0169, 52, 5.891, '1:27.097'),
  (3, 47.5789, 19.2486, 70, 4.381, '1:16.627'), (4, 41.5700, 2.2611, 66, 4.655, '1:18.149'),
  (5, 50.4372, 5.9714, 44, 7.004, '1:46.286'), (6, 45.6156, 9.2811, 53, 5.793, '1:21.046');
INSERT INTO circuit_pics_a SELECT id, lower(substr(flag_image, 1, 2)) || '_track.png' FROM circuit;
INSERT INTO circuit_pics_a SELECT id, lower(substr(flag_image, 1, 2)) || '_pits.png' FROM circuit;
-- race n of the season: its race starts at offset(n) from now, the sessions before it
CREATE TEMP TABLE schedule (n INTEGER, offset TEXT);
INSERT INTO schedule VALUES (1, '-21 days'), (2, '-14 days'), (3, '-7 days'), (4, '-1 hours'), (5, '+5 days'), (6, '+10 days');
INSERT INTO calendar SELECT n, n,
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-2 days', '-3 hours'),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-2 days', '-90 minutes'),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-2 days', '+1 hours'),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-2 days', '+150 minutes'),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-1 days', '-3 hours'),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-1 days', '-2 hours'),
  strftime('%Y-%m-%d %H:%M:%S +0000', 'now', offset, '-1 days') FROM schedule;
INSERT INTO team VALUES (1, 'Falcon Racing', 'falcon.png'), (2, 'Aurora GP', 'aurora.png'),
  (3, 'Vortex Motorsport', 'vortex.png'), (4, 'Meridian Racing', 'meridian.png');
INSERT INTO team_info VALUES
  (1, 'gb.png', 'falcon_big.png', 'Brackley', 'Ann Cole', 'Rob Hale', 'FR-20', 'Falcon V6', 'Pirelli', '2010', '3', '41', '52', '30', '198'),
  (2, 'at.png', 'aurora_big.png', 'Graz', 'Jonas Weber', 'Eva Stark', 'A20', 'Aurora V6', 'Pirelli', '2005', '1', '20', '18', '22', '301'),
  (3, 'it.png', 'vortex_big.png', 'Maranello', 'Luca Conti', 'Gino Ferri', 'VX1', 'Vortex V6', 'Pirelli', '1998', '0', '6', '9', '8', '402'),
  (4, 'de.png', 'meridian_big.png', 'Cologne', 'Karl Roth', 'Mia Lenz', 'MR3', 'Falcon V6', 'Pirelli', '2016', '0', '0', '1', '2', '87');
INSERT INTO team_order SELECT id, CAST(strftime('%Y', 'now') AS INTEGER), id FROM team;
INSERT INTO driver VALUES (1, 'Max Berger', 'berger.png'), (2, 'Tom Ashford', 'ashford.png'), (3, 'Lukas Brandt', 'brandt.png'),
  (4, 'Niko Laine', 'laine.png'), (5, 'Sergio Ruiz', 'ruiz.png'), (6, 'Daan Visser', 'visser.png'),
  (7, 'Marco Bellini', 'bellini.png'), (8, 'Carlos Vidal', 'vidal.png');
INSERT INTO driver_info VALUES
  (1, 'at.png', 'at_big.png', 2, 'Austrian', 40, 1510.5, 120, 22, 18, '1995-04-02', 'Graz', 1.78, 70),
  (2, 'gb.png', 'gb_big.png', 1, 'British', 25, 980, 140, 9, 11, '1992-11-23', 'Leeds', 1.81, 72),
  (3, 'de.png', 'de_big.png', 0, 'German', 8, 402, 80, 2, 3, '1998-06-15', 'Bonn', 1.75, 68),
  (4, 'fi.png', 'fi_big.png', 0, 'Finnish', 3, 190, 60, 0, 1, '1999-01-30', 'Espoo', 1.83, 74),
  (5, 'mx.png', 'mx_big.png', 0, 'Mexican', 12, 610, 150, 3, 2, '1990-01-26', 'Guadalajara', 1.73, 66),
  (6, 'nl.png', 'nl_big.png', 0, 'Dutch', 1, 88, 40, 0, 0, '2001-08-09', 'Utrecht', 1.80, 71),
  (7, 'it.png', 'it_big.png', 0, 'Italian', 0, 35, 30, 0, 0, '2002-03-12', 'Turin', 1.76, 69),
  (8, 'es.png', 'es_big.png', 0, 'Spanish', 5, 301, 90, 1, 0, '1997-09-01', 'Madrid', 1.79, 70);
INSERT INTO driver_prev_teams SELECT id, 'Junior Team|Test Team' FROM driver;
INSERT INTO driver_in_team SELECT id, (id + 1) / 2, CAST(strftime('%Y', 'now') AS INTEGER), id * 3, 1 FROM driver;
INSERT INTO pos_points VALUES (0, 1, 25), (0, 2, 18), (0, 3, 15), (0, 4, 12), (0, 5, 10), (0, 6, 8), (0, 7, 6), (0, 8, 4),
  (0, 9, 2), (0, 10, 1);
UPDATE pos_points SET year = CAST(strftime('%Y', 'now') AS INTEGER);
-- results: a different order each weekend; races 1 to 3 are raced, race 4 has come to its grid
INSERT INTO qualifying SELECT c.id, d.id, (d.id + 5 * c.id) % 8 + 1, printf('1:%02d.%03d', 15 + c.id, 100 + 37 * ((d.id + 5 * c.id) % 8))
  FROM calendar c, driver d WHERE c.id <= 4;
INSERT INTO grid SELECT calendar_id, driver_id, position FROM qualifying;
INSERT INTO race SELECT c.id, d.id, (d.id + 3 * c.id) % 8 + 1,
  CASE (d.id + 3 * c.id) % 8 WHEN 0 THEN printf('1:2%d:13.456', c.id) ELSE printf('+%.3fs', 3.217 * ((d.id + 3 * c.id) % 8)) END
  FROM calendar c, driver d WHERE c.id <= 3;
INSERT INTO fastest_lap SELECT calendar_id, driver_id, 1, printf('1:%02d.%03d', 17 + calendar_id, 400 + calendar_id) FROM race WHERE position = 2;
INSERT INTO practice SELECT c.id, s.n, printf('p_%d_%d.db', c.id, s.n) FROM calendar c, schedule s WHERE c.id <= 4 AND s.n <= 3;
-- standings after the last race, and where each stood one race before
CREATE TEMP TABLE score AS SELECT d.id AS driver_id, dt.team_id,
  (SELECT coalesce(sum(p.points), 0) FROM race r JOIN pos_points p ON p.pos = r.position WHERE r.driver_id = d.id)
    + (SELECT count(*) FROM fastest_lap f WHERE f.driver_id = d.id) AS now_pts,
  (SELECT coalesce(sum(p.points), 0) FROM race r JOIN pos_points p ON p.pos = r.position WHERE r.driver_id = d.id AND r.calendar_id < 3)
    + (SELECT count(*) FROM fastest_lap f WHERE f.driver_id = d.id AND f.calendar_id < 3) AS prev_pts
  FROM driver d JOIN driver_in_team dt ON dt.driver_id = d.id;
INSERT INTO results_driver SELECT CAST(strftime('%Y', 'now') AS INTEGER), driver_id,
  row_number() OVER (ORDER BY now_pts DESC, driver_id), now_pts, row_number() OVER (ORDER BY prev_pts DESC, driver_id) FROM score;
INSERT INTO results_team SELECT CAST(strftime('%Y', 'now') AS INTEGER), team_id,
  row_number() OVER (ORDER BY sum(now_pts) DESC, team_id), sum(now_pts), row_number() OVER (ORDER BY sum(prev_pts) DESC, team_id)
  FROM score GROUP BY team_id;
