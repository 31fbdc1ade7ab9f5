-- Plain stand-in for the server's repository database (PostgreSQL): only the tables and columns that
-- the project's own SQL uses (DbHelper, BackgrounderHelper, SolrHelper, AuditInfo,
-- ContentAnalyticsTestSetupMethod, the DB* method classes). Not the server's schema.
-- Running it drops these tables and creates them empty, so it can be run again at any time.

DROP TABLE IF EXISTS schedules, tasks, background_jobs, datasource_events, pending_search_updates,
  system_users, users, workbooks, views, datasources, views_stats, view_metrics_aggregations,
  datasource_metrics_aggregations, subscriptions, subscriptions_workbooks, subscriptions_views,
  asset_lists, asset_list_items, data_connections, extracts, local_names,
  historical_event_types, historical_events, hist_sites CASCADE;

-- Background tasks: a task names its schedule; the backgrounder runs a schedule when run_next_at
-- is due and records the run in background_jobs. Times are UTC without a zone.
CREATE TABLE schedules (id serial PRIMARY KEY, run_next_at timestamp);
CREATE TABLE tasks (id serial PRIMARY KEY, type varchar(255), schedule_id integer REFERENCES schedules (id));
CREATE TABLE background_jobs (id serial PRIMARY KEY, job_type varchar(255), job_name varchar(255),
  title varchar(255), subtitle varchar(255), notes text, progress integer, finish_code integer,
  created_at timestamp, started_at timestamp);
CREATE TABLE datasource_events (datasource_id integer, site_id integer, event_type integer);

-- Changes not yet sent to the search service.
CREATE TABLE pending_search_updates (id serial PRIMARY KEY);

-- Users and content.
CREATE TABLE system_users (id serial PRIMARY KEY, name varchar(255));
CREATE TABLE users (id serial PRIMARY KEY, system_user_id integer REFERENCES system_users (id), site_id integer);
CREATE TABLE workbooks (id serial PRIMARY KEY, name varchar(255), repository_url text, view_count integer, site_id integer);
CREATE TABLE views (id serial PRIMARY KEY, workbook_id integer REFERENCES workbooks (id), name varchar(255), repository_url text);
CREATE TABLE datasources (id serial PRIMARY KEY, name varchar(255), repository_url text);
CREATE TABLE data_connections (id serial PRIMARY KEY, owner_id integer, owner_type varchar(255));
CREATE TABLE extracts (id serial PRIMARY KEY, descriptor varchar(255), workbook_id integer, datasource_id integer);
CREATE TABLE local_names (id serial PRIMARY KEY, language_id varchar(255), obj_name varchar(255), obj_type varchar(255), name varchar(255));

-- Usage statistics, subscriptions and favorites.
CREATE TABLE views_stats (user_id integer REFERENCES users (id), view_id integer REFERENCES views (id),
  nviews integer, time timestamp, site_id integer);
CREATE TABLE view_metrics_aggregations (view_id integer REFERENCES views (id),
  day_index integer, month_index integer, year_index integer, view_count integer, site_id integer);
CREATE TABLE datasource_metrics_aggregations (datasource_id integer REFERENCES datasources (id),
  day_index integer, month_index integer, year_index integer, view_count integer, site_id integer);
CREATE TABLE subscriptions (id serial PRIMARY KEY, user_id integer REFERENCES users (id), schedule_id integer,
  subject varchar(255), site_id integer);
CREATE TABLE subscriptions_workbooks (subscription_id integer REFERENCES subscriptions (id),
  repository_url text, site_id integer);
CREATE TABLE subscriptions_views (subscription_id integer REFERENCES subscriptions (id), repository_url text);
CREATE TABLE asset_lists (id serial PRIMARY KEY, name varchar(255), owner_id integer, site_id integer);
CREATE TABLE asset_list_items (asset_list_id integer REFERENCES asset_lists (id),
  useable_type varchar(255), useable_id integer, position integer, usedobj_name varchar(255), usedobj_url text, site_id integer);

-- Audits: each event has a type and points at a row of a hist_ table (here only sites).
CREATE TABLE historical_event_types (type_id integer PRIMARY KEY);
CREATE TABLE hist_sites (id serial PRIMARY KEY, site_id integer, name varchar(255));
CREATE TABLE historical_events (id serial PRIMARY KEY,
  historical_event_type_id integer REFERENCES historical_event_types (type_id),
  hist_target_site_id integer REFERENCES hist_sites (id));
